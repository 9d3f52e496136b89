/*
 * Stand-in for the old Google Maps MapController: EditScreen1 declares a field of this type and
 * never uses it, so the type alone is here.
 */
package com.google.android.maps;

public class MapController {
}
