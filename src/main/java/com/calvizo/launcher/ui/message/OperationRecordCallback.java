/*
 * Lets list rows be bound to a Message2 and removed by list position.
 */
package com.calvizo.launcher.ui.message;

import com.calvizo.framework.notification.Message2;

public interface OperationRecordCallback {
    public void bindRecord(OperationRecordView view, Message2 message);
    public void removeRecord(int position);
}
