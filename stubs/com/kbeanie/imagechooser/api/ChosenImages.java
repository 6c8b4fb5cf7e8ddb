// Small replacement of the image chooser library (part of stubs/): the result type of a
// several-image choice; this replacement hands the first image of any choice to onImageChosen,
// so it never makes one.
package com.kbeanie.imagechooser.api;

public class ChosenImages {

	private ChosenImages() {
	}
}
