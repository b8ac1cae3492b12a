package com.seltaria.cakebrecipes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks before the shopping list deletes all items (argument param1 "all") or the checked ones
 * ("checked"); yes answers the target fragment with RESULT_OK and what_click "yes".
 */
public class DialogShoppingFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean all = "all".equals(getArguments().getString("param1"));
        return new AlertDialog.Builder(getActivity())
                .setMessage(all ? R.string.textDeleteAll : R.string.textDeleteSelected)
                .setPositiveButton(R.string.textYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                                new Intent().putExtra("what_click", "yes"));
                    }
                })
                .setNegativeButton(R.string.textNo, null)
                .create();
    }
}
