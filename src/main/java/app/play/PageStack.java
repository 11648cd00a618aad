/*
 * Global dialog list; GamePage.popPage removes and closes from its end.
 */
package app.play;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BaseDialog;

public class PageStack {
    public static List<BaseDialog> stack = new ArrayList<>();
}
