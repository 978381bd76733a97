package com.lorranor.luan2;

/**
 * The UC channel of this build; ChannelBase does all its work.
 */
public class Channel extends ChannelBase {
}
