/*
 * Holds one issue status with a name, an id and a comment, all private Strings reached through
 * accessors whose names vary in case.
 */
package com.velranex.trackd.DataModels;

public class IssueStatus {
        private String statusName;
        private String statusId;
        private String statusComment;

        public String getstatusName()
        {
            return statusName;
        }
        public void setstatusName(String statusName)
        {
            this.statusName = statusName;
        }

        public String getstatusid()
        {
            return statusId;
        }
        public void  setStatusId(String statusId)
        {
            this.statusId = statusId;
        }

        /**
         * setComment writes statusComment, which is read back through getstatusComment.
         */
        public void setComment(String comment)
        {
            this.statusComment=comment;
        }

        public String getstatusComment()
        {
            return statusComment;
        }

}
