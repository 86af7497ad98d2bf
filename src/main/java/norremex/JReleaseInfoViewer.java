package norremex;

import com.lanbelor.releaseinfo.ReleaseInfo;

/**
 * The release info viewer under the name that norremex.AppReleaseInfo uses.
 */
public class JReleaseInfoViewer extends ReleaseInfo.JReleaseInfoViewer {
    public JReleaseInfoViewer(Class<? extends ReleaseInfo> releaseInfoClass) throws ReflectiveOperationException {
        super(releaseInfoClass);
    }
}
