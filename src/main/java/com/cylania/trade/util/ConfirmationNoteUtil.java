/*
 * Turns a preflight result into confirmation notes. A null result gives none, and an error result
 * gives one ERROR note with its error message. Otherwise the result gives ERROR notes from its
 * error details or, only when there are none, WARNING notes. Notes pass through a HashSet, so
 * duplicates under ConfirmationNote equality merge and list order does not follow the input.
 */
package com.cylania.trade.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylania.model.ErrorDetailMessage;
import com.cylania.orderEntry.model.PreflightResult;
import com.cylania.trade.model.confirmation.ConfirmationNote;
import com.cylania.trade.model.confirmation.ConfirmationNoteType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jsinterop.annotations.JsType;

@JsType
public enum ConfirmationNoteUtil {
    $;

    @NonNull
    public static List<ConfirmationNote> createNotes(@Nullable PreflightResult preflightResult) {
        if (null == preflightResult) {
            return Collections.emptyList();
        }

        if (preflightResult.isError()) {
            ConfirmationNote note = new ConfirmationNote(ConfirmationNoteType.ERROR, preflightResult.getErrorMessage());
            return Collections.singletonList(note);
        }

        final Set<ConfirmationNote> notes = new HashSet<>();
        if (preflightResult.hasErrorDetails()) {
            for (ErrorDetailMessage error : preflightResult.getErrorContainer().getDetails()) {
                notes.add(new ConfirmationNote(ConfirmationNoteType.ERROR, error.getMessage()));
            }
            // Warnings are not reported whenever error details exist; each returned list is
            // unmodifiable.
            return Collections.unmodifiableList(new ArrayList<>(notes));
        }

        for (ErrorDetailMessage warning : preflightResult.getWarningDetailMessages()) {
            notes.add(new ConfirmationNote(ConfirmationNoteType.WARNING, warning.getMessage()));
        }
        return Collections.unmodifiableList(new ArrayList<>(notes));
    }
}
