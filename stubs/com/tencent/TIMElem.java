/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

/** One part of a message. */
public abstract class TIMElem {
    abstract TIMElem copy();
}
