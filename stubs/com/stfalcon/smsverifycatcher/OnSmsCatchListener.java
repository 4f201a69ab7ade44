// Stand-in for the SMS-catcher library's OnSmsCatchListener: given the text of each SMS that arrives.
package com.stfalcon.smsverifycatcher;

public interface OnSmsCatchListener<T> {
    void onSmsCatch(T message);
}
