package pe.talrolor.applock.ImageSelect.helper;

/**
 * The picker's selection limit, shared by every screen in the process and set only by code that writes it.
 */
public class SelectionState {

    public static int selectionLimit = 0;
}
