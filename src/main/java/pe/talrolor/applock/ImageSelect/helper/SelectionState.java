package pe.talrolor.applock.ImageSelect.helper;

/**
 * Global counter shared by every screen in the process, reset only by code that writes it.
 */
public class SelectionState {

    public static int selectedCount = 0;
}
