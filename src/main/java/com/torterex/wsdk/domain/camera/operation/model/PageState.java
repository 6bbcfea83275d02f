/*
 * Holds a fixed snapshot of one page of a paged listing: its start index, how many records came
 * back, and how many exist in all. Values are set on the Builder and copied into final fields by
 * the private constructor, so build is the only way to get an instance.
 */
package com.torterex.wsdk.domain.camera.operation.model;

public class PageState {
    private final int mStartIndex;
    private final int mTotalRecords;
    private final int mRecordsInResponse;

    private PageState(Builder builder) {
        mStartIndex = builder.startIndex;
        mTotalRecords = builder.totalRecords;
        mRecordsInResponse = builder.recordsInResponse;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public int getRecordsInResponse() {
        return mRecordsInResponse;
    }

    public int getTotalRecords() {
        return mTotalRecords;
    }


    /**
     * Each setter returns the builder for chaining, and any value never set stays 0. Each build
     * call makes a new PageState from the builder's current values.
     */
    public static class Builder {
        private int startIndex;
        private int recordsInResponse;
        private int totalRecords;

        public Builder setStartIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public Builder setRecordsInResponse(int recordsInResponse) {
            this.recordsInResponse = recordsInResponse;
            return this;
        }

        public Builder setTotalRecords(int totalRecords) {
            this.totalRecords = totalRecords;
            return this;
        }

        public PageState build() {
            return new PageState(this);
        }
    }
}
