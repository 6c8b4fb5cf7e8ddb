// Small replacement of the image chooser library (part of stubs/): told of the chosen image.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

	void onImageChosen(ChosenImage image);

	void onError(String reason);

	void onImagesChosen(ChosenImages images);
}
