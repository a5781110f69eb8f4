package com.easemob.chat;

/**
 * Stand-in for the Easemob chat SDK's MessageBody: the content of an EMMessage.
 */
public abstract class MessageBody {
}
