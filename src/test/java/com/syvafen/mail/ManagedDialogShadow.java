/*
 * A Robolectric shadow for Activity that runs managed dialogs through the Bundle overloads of
 * onCreateDialog and onPrepareDialog, and keeps each created dialog per id.
 */
package com.syvafen.mail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Managed dialogs as the framework runs them: Robolectric's ShadowActivity calls only
 * onCreateDialog(int) and onPrepareDialog(int, Dialog), and only once, so screens that override
 * the forms with a Bundle (the account setup screens) get no dialog. Use with
 * {@code @Config(shadows = ManagedDialogShadow.class)}.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject
    Activity activity;
    /**
     * Created dialogs are cached per id, so repeated showDialog calls reuse one instance until
     * removeDialog drops it.
     */
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        // A dialog is created only on the first show of an id. If onCreateDialog returns null,
        // nothing is cached and false is returned, so a later call tries again.
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            dialogs.put(id, dialog);
        }
        // onPrepareDialog runs on every show, including reuse of a cached dialog, before it is
        // shown.
        ReflectionHelpers.callInstanceMethod(activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            // Dismissing an id that was never created fails loudly rather than doing nothing.
            throw new IllegalArgumentException("no dialog with id " + id + " was ever shown");
        }
        dialog.dismiss();
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        // Removing the entry makes the next showDialog for this id call onCreateDialog again. An
        // unknown id is ignored.
        Dialog dialog = dialogs.remove(id);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns null for ids that were never created or have been removed.
     */
    @Override
    public Dialog getDialogById(int id) {
        return dialogs.get(id);
    }
}
