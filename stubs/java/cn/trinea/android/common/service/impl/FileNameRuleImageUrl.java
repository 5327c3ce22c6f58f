/* Stand-in for the android-common library's FileNameRuleImageUrl (not served by any registry): only the members this project calls. */
package cn.trinea.android.common.service.impl;

import cn.trinea.android.common.service.FileNameRule;
import cn.trinea.android.common.util.DigestUtils;
import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.StringUtils;

/**
 * File name from an image url: md5 of the whole url, plus the extension of the url's last path
 * segment when it has a short one (so "http://h/a/b.png?x=1" gives "&lt;md5&gt;.png"). An empty url
 * gives "".
 */
public class FileNameRuleImageUrl implements FileNameRule {

    /** extensions longer than this are not kept */
    private static final int MAX_EXTENSION_LENGTH = 5;

    @Override
    public String getFileName(String imageUrl) {
        if (StringUtils.isEmpty(imageUrl)) {
            return "";
        }
        String path = imageUrl;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String lastSegment = path.substring(path.lastIndexOf('/') + 1);
        String extension = FileUtils.getFileExtension(lastSegment);

        StringBuilder fileName = new StringBuilder(DigestUtils.md5(imageUrl));
        if (!StringUtils.isEmpty(extension) && extension.length() <= MAX_EXTENSION_LENGTH
                && extension.matches("[A-Za-z0-9]+")) {
            fileName.append('.').append(extension);
        }
        return fileName.toString();
    }
}
