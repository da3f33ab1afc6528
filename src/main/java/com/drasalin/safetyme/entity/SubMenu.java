/*
 * Declares no members; Menu's SUBMENU list holds instances of this type.
 */
package com.drasalin.safetyme.entity;

public class SubMenu {
}
