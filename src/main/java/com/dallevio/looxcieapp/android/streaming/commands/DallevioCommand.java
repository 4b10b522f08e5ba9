/*
 * Base for commands run by an ICommandExecutor: each subclass's execute fills the shared event ID,
 * and in some cases the byte buffer or the two int parameters, then passes itself to
 * service.schedule. The executor type says which kind of event the command is.
 */
package com.dallevio.looxcieapp.android.streaming.commands;

import com.dallevio.looxcieapp.android.streaming.ICommandExecutor;

public abstract class DallevioCommand {
	protected ICommandExecutor service;

	public interface OnDallevioCommandErrorListener
	{
		public void onError(Throwable e);
	}

    public enum ExecutorType
    {
        EVENT,
        BUFFEREVENT,
        VOLUMEEVENT,
        AUDIOCOMMENTEVENT,
    }

    private ExecutorType type;
	private int eventID;
	private byte[] commandBuffer;
	private int param1;
	private int param2;

	/**
	 * Optional; while it is null, showError drops the error.
	 */
	protected DallevioCommand.OnDallevioCommandErrorListener errHandler;

	/**
	 * Every subclass in this package sets its event ID, schedules itself and returns true.
	 */
	abstract public boolean execute();
	public DallevioCommand(ICommandExecutor service){
		this.service = service;
        // Commands built without an explicit type default to BUFFEREVENT.
        type = ExecutorType.BUFFEREVENT;
	}

    public DallevioCommand(ICommandExecutor service, ExecutorType type){
        this.service = service;
        this.type = type;
    }

	protected void showError(Throwable error)
	{
		if (errHandler != null)
			errHandler.onError(error);
	}

	public void setCommandBuffer(byte[] commandBuffer) {
		this.commandBuffer = commandBuffer;
	}
	
	public void setCommandBuffer(String commandBuffer) {
		// Encodes with the platform default charset; a null string throws NullPointerException.
		this.commandBuffer = commandBuffer.getBytes();
	}
	
	public byte[] getCommandBuffer() {
		return commandBuffer;
	}

	public void setParam1(int param1)
	{
		this.param1 = param1;
	}

	public int getParam1()
	{
		return param1;
	}

	public void setParam2(int param2)
	{
		this.param2 = param2;
	}

	public int getParam2()
	{
		return param2;
	}

    public ExecutorType getType(){
        return type;
    }

	public void setEventID(int eventID)
	{
		this.eventID = eventID;
	}

	public int getEventID()
	{
		return eventID;
	}

	public void setOnDallevioCommandErrorListener(OnDallevioCommandErrorListener err)
	{
		errHandler = err;
	}
}
