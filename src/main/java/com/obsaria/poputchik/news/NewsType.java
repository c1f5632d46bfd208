/*
 * Eight kinds of news item, each giving the drawable for its row icon. Every constant must
 * override getIconId, while the row background defaults to request_list_background and only
 * ADMINISTRATION_NEWS replaces it with white. NewsAdapter reads both for each row and switches on
 * these constants to choose texts and listener calls.
 */
package com.obsaria.poputchik.news;

import com.obsaria.poputchik.R;

public enum NewsType {

    ROUTE_ADDED {
        @Override
        public int getIconId() {
            return R.drawable.plus_new;
        }
    },

    ROUTE_DELETED {
        @Override
        public int getIconId() {
            return R.drawable.minus_new;
        }
    },

    ROUTE_UPDATED {
        @Override
        public int getIconId() {
            return R.drawable.edit_new;
        }
    },

    COMMENT_CREATED {
        @Override
        public int getIconId() {
            return R.drawable.messege_new;
        }
    },

    REQUEST_ACCEPTED {
        @Override
        public int getIconId() {
            return R.drawable.success_new;
        }
    },

    REQUEST_REJECTED {
        @Override
        public int getIconId() {
            return R.drawable.rejection_new;
        }
    },

    COMPANIONSHIP_DELETED {
        @Override
        public int getIconId() {
            return R.drawable.delete_new;
        }
    },

    ADMINISTRATION_NEWS {
        @Override
        public int getIconId() {
            return R.drawable.admin_new;
        }

        @Override
        public int getBackgroundColorId() {
            return android.R.color.white;
        }
    };

    public abstract int getIconId();

    /**
     * Used by seven of the eight constants; only ADMINISTRATION_NEWS overrides it.
     */
    public int getBackgroundColorId() {
        return R.color.request_list_background;
    }
}
