/*
 * Declares a public class in the drafts package with no members.
 */
package com.velranex.trackd.Drafts;

public class DraftsServerList {
}
