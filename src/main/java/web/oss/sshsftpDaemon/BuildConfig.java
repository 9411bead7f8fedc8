package web.oss.sshsftpDaemon;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
