/*
 * Asset file extensions and prefixes, plus a hook taking download results.
 */
package unnamed;

public interface AssetTypes {
	public static final String[] EXTENSIONS = {".png", ".bin", ".output", ".desc", ".ani"};
	public static final String[] PREFIXES = {"mod", "act", "frame"};

	public void apply(ResDownloadResult queue);
}
