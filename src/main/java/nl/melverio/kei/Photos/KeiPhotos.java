/*
 * Makes the shared photo gallery usable as this app's own activity, calling the base with true.
 */
package nl.melverio.kei.Photos;

import nl.melverio.shared.lib.photos.Photos;

public class KeiPhotos extends Photos {
    public KeiPhotos(){
        super(true);
    }
}
