/*
 * Tags a frame as standalone, or as the head, body or end of a multipart sequence.
 */
package com.lanranex.module.paymentpos.internal.protocol;

public enum FrameType {
   SingleFrame,
   MultipartHead,
   MultipartBody,
   MultipartEnd
}
