/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.team.filesystem.cli.core.util.datastructures;

public class ItemList {

}
