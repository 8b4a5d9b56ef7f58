/*
 * Base class for named jobs run on an executor. run renames the current thread after the task when
 * a name is set, then calls the subclass's execute, and rethrows any failure wrapped in a
 * RuntimeException.
 */
package com.jallevel.common.concurrent;

import java.util.Date;
import java.util.Observable;

/**
 * 
 * BackgroundTask class for scheduling
 * 
 * 
 */
public abstract class BackgroundTask extends Observable implements Runnable {

	private String	name;

	public BackgroundTask(String name) {
		new Date();
		this.name = name;
	}

    @Override
	public void run() {
		try {
			if (name != null) {
				Thread.currentThread().setName(name);
			}
		} catch (Exception expn) {
		}
		try {
			execute();
		} catch (Throwable err) {
			err.printStackTrace();
			throw new RuntimeException(err);
		}
	}

	public abstract void execute();

	@Override
    public String toString() {
		return name;
	}

	public final String getName() {
		return name;
	}
}
