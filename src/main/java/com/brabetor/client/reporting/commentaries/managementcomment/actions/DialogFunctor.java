/*
 * Callbacks for the comment dialog: confirm with end date and share ids, cancel, and mode flags.
 */
package com.brabetor.client.reporting.commentaries.managementcomment.actions;

import java.util.Date;
import java.util.List;

public interface DialogFunctor {

    boolean ok(Date endDate, List<Integer> shareIds);

    void cancel();

    boolean isEditionMode();

    boolean isShare();

}
