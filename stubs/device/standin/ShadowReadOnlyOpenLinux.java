/*
 * Stand-in for the file opens of Android's libcore.io.Linux: Robolectric's ShadowLinux with one
 * change. Robolectric picks RandomAccessFile's "r" or "rw" from open's mode argument, not from its
 * flags, and libcore passes 0666 as the mode, so a read-only open (BitmapFactory.decodeFile's, say)
 * became read-write and created a missing file, empty. On Android a read-only open of a missing
 * file fails and creates nothing; here it opens read-only when the flags ask for read-only access,
 * and fails the same way. Every other open goes on as before.
 */
package standin;

import android.system.ErrnoException;
import android.system.OsConstants;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowReadOnlyOpenLinux extends ShadowLinux {

    @Implementation
    @Override
    protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        if ((flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY) {
            return super.open(path, flags, OsConstants.O_RDONLY);
        }
        return super.open(path, flags, mode);
    }
}
