/*
 * Holds a single value of any type, null until assigned.
 */
package com.example.owner_integrated_project

class Text {
    var text: Any? = null

}
