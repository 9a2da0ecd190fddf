/*
 * doClose receives the c.PopupManager instance whose onDismiss fired.
 */
package kr.mirino.phoneusage.c;

/**
 * Told when the popup shown through c.PopupManager closes.
 */
public interface PopupCloseListener {
	void doClose(PopupManager window);
}
