/**
 * Receives loading progress notifications.
 */
public final class LoadListener {

	// Public attributes
	public int total;
	public int loaded;

	public int nextPercent;

	/**
	 * Repaint the screen to show the loading progress.
	 */
	public final void repaint() {
		GameEngine.repaintNow();
	}

	/**
	 * Increase the item count. This triggers an update of the canvas
	 * every time 10% have been loaded.
	 * @param loaded Some object
	 */
	public final void onItemLoaded(Object loaded) {

		// Increase the item count
    if (++this.loaded > total) {
      // Clamped so the percentage never goes above 100.
      this.loaded = total;
    }

    // Update canvas if 10% measures have been loaded
    if (this.loaded * 100 / total >= nextPercent) {
      nextPercent += 10;
      repaint();
    }
	}
}
