package pe.talrolor.applock.service;

/**
 * One installed app in the app list: its label, package and whether its lock toggle is on.
 */
public class AppInfo {
    public String packageName;
    public boolean checked;
    String name;

    public AppInfo(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Same field as setChecked: the list toggle and the lock state are one flag.
     */
    public void setLocked(boolean locked) {
        this.checked = locked;
    }
}
