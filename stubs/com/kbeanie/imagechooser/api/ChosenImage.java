// Small replacement of the image chooser library (part of stubs/): a chosen image, copied into
// the app's own folder.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

	private final String filePathOriginal;

	ChosenImage(final String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFilePathOriginal() {
		return this.filePathOriginal;
	}
}
