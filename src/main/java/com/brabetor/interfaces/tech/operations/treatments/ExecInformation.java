/*
 * Reduces a raw treatment execution status code to one of three levels and pairs it with an
 * execution id. analyse feeds the code to TStatusType.visit with a StatusProvider, whose callbacks
 * set the level. The resulting object only answers whether that level is ERROR or WARNING.
 * Instances are Serializable, so lists of them can travel in object streams.
 */
package com.brabetor.interfaces.tech.operations.treatments;

import com.brabetor.metamodel.typology.TStatusType;

import java.io.Serializable;

/**
 * Management of treatment exec information
 */
public class ExecInformation implements Serializable {
    enum Status {
        INFO, WARNING, ERROR
    }

    private final Long execId;
    private final Status status;

    // maps the raw status id (null treated as -1) to an exec status
    public static ExecInformation analyse(Long execId, Integer status) {
        // A fresh provider per call, because it keeps the last level it was given.
        StatusProvider execInformationProvider = new StatusProvider();
        TStatusType.visit((status == null ? -1 : status), execInformationProvider);
        return new ExecInformation(execId, execInformationProvider.getStatus());
    }

    private ExecInformation(Long execId, Status status) {
        this.execId = execId;
        this.status = status;
    }

    public Long getExecId() {
        return execId;
    }

    /**
     * At most one of the two flags is true. An INFO or null status makes both false.
     */
    public boolean isHasError() {
        return status == Status.ERROR;
    }

    public boolean isHasWarning() {
        return status == Status.WARNING;
    }

    public static class StatusProvider implements TStatusType.StatusTypeVisitor {
        /**
         * Null until one of the visit methods runs.
         */
        private Status status;

        public void visitToBeStarted() {
            this.status = Status.INFO;

        }

        public void visitWaiting() {
            this.status = Status.INFO;

        }

        public void visitRunning() {
            this.status = Status.INFO;

        }

        public void visitExecutedSuccessfully() {
            this.status = Status.INFO;

        }

        /**
         * Only this callback and visitExecutedWithError set a level other than INFO.
         */
        public void visitExecutedWithWarning() {
            this.status = Status.WARNING;

        }

        public void visitExecutedWithError() {
            this.status = Status.ERROR;

        }

        public void visitDeleted() {
            this.status = Status.INFO;

        }

        public void visitOthers() {
            this.status = Status.INFO;
        }

        public Status getStatus() {
            return status;
        }
    }
}
