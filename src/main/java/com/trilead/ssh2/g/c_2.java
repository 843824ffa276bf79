/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.trilead.ssh2.g;

class c_2
{
}
