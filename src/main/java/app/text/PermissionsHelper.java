/*
 * Picks the storage permissions to request for the running Android release.
 */
package app.text;

import android.Manifest;
import android.os.Build;

public final class PermissionsHelper {
  /**
   * API 28 and below asks for write access, API 33 and up for the three media read permissions,
   * and API 29 to 32 for read access.
   */
  public static final String[] PERMISSIONS =
      Build.VERSION.SDK_INT <= 28 ? new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      } :
          Build.VERSION.SDK_INT >= 33 ? new String[] {
              Manifest.permission.READ_MEDIA_AUDIO,
              Manifest.permission.READ_MEDIA_VIDEO,
              Manifest.permission.READ_MEDIA_IMAGES
          } : new String[] {
              Manifest.permission.READ_EXTERNAL_STORAGE
          };
}
