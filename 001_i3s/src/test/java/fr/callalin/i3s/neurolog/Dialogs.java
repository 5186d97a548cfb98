/*
 * A daemon thread that polls every 50 ms for showing JDialogs holding a JOptionPane. It records
 * each one's title and message, gives input panes the next queued answer (null once the queue is
 * empty) and sets OK on the event thread. It starts from the constructor, so it must exist before
 * the action that raises a dialog; callers interrupt it afterwards and read seen().
 */
package fr.callalin.i3s.neurolog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Answers the option-pane dialogs a test triggers, from another thread, as a user would. */
class Dialogs extends Thread {
    private final List<String> answers = new ArrayList<>();
    /** The title and message of every dialog answered. */
    final List<String> seen = new ArrayList<>();

    /** Input dialogs get the given answers in turn; message dialogs are acknowledged. */
    Dialogs(String... answers) {
        for (String a : answers) this.answers.add(a);
        setDaemon(true);
        start();
    }

    public void run() {
        while (!isInterrupted()) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find((JDialog) w);
                    // Dialogs with no option pane are skipped.
                    if (pane == null) continue;
                    // The lock keeps seen() from reading the list while it changes.
                    synchronized (this) {
                        seen.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
                        if (pane.getWantsInput()) pane.setInputValue(answers.isEmpty() ? null : answers.remove(0));
                    }
                    try {
                        // The OK value is set on the event thread and waited for; any failure
                        // there, an interrupt included, ends the thread.
                        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
                    } catch (Exception e) {
                        return;
                    }
                }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Depth-first over nested containers; returns the first JOptionPane or null.
     */
    private static JOptionPane find(java.awt.Container c) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JOptionPane) return (JOptionPane) k;
            if (k instanceof java.awt.Container) {
                JOptionPane p = find((java.awt.Container) k);
                if (p != null) return p;
            }
        }
        return null;
    }

    synchronized String seen() {
        return seen.toString();
    }
}
