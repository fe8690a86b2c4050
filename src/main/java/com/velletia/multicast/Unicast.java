/*
 * An empty package-private class with no members or behavior.
 */
package com.velletia.multicast;

class Unicast {
}
