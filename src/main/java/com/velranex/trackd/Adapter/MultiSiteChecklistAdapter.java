/*
 * Declares an empty package-private adapter class with no members.
 */
package com.velranex.trackd.Adapter;

class MultiSiteChecklistAdapter {
}
