/*
 * Wraps one answer string, null until setAns stores a value.
 */
package com.velranex.trackd.DataModels;

public class AnsString {
    String ans;

    public String getAns() {
        return ans;
    }

    public void setAns(String ans) {
        this.ans = ans;
    }

}
