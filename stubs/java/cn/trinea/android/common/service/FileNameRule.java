/* Stand-in for the android-common library's FileNameRule (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.service;

/**
 * Names the file a cached image is saved under inside the cache folder.
 */
public interface FileNameRule {

    /**
     * @param imageUrl the key the image is cached under
     * @return a plain file name (no folder part) for it
     */
    public String getFileName(String imageUrl);
}
