/*
 * Declares an empty class that does not extend DallevioCommand.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

public class ReceiveAudioCommentCommand {
}
