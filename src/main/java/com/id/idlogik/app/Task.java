package com.id.idlogik.app;

import com.id.shared.app.interruption.InterruptionHandler;
import com.id.shared.app.progress.ProgressListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

/**
 * An instance of this class holds the request and response data for one
 * service task: the service name, the input parameters, the result items, the
 * parameter errors and the execution status.
 */
public class Task {
	public static final int NO_ERROR = 0;

	/**
	 * Error code set on {@link Task#setStatus(int)} to indicate that the
	 * currently called module does not support the requested task.
	 */
	public static final int NOT_IMPLEMENTED = 2001;

	/**
	 * Error code set on {@link Task#setStatus(int)} to indicate that the
	 * task was not called with all necessary parameters.
	 */
	public static final int MISSING_PARAMETER = 2002;

	/**
	 * Error code set on {@link Task#setStatus(int)} to indicate that one
	 * or more parameter values have not been accepted by the called task.
	 */
	public static final int WRONG_PARAMETER_VALUE = 2003;

	private static final String KEY_PASSWORD = "PASSWORD";
	private static final String KEY_MLM_SRC = "MLM_SRC";

	/**
	 * Progress listener, null if none is set.
	 */
	protected volatile ProgressListener progressListener = null;

	/**
	 * Name of the service the task is executed by.
	 */
	private String serviceName;

	/**
	 * Defines the input parameters needed to call the module and task.
	 */
	private Properties parameter;

	/**
	 * Defines the results of a module and task.
	 */
	private List<ResultItem> resultItems;

	/**
	 * Defines parameter errors that were detected during task parameter checking
	 * and validation.
	 */
	private List<ParameterErrorDescriptor> errors;

	/**
	 * Defines the status of executing this task.
	 */
	private volatile int status;

	/**
	 * Defines the priority of the task.
	 */
	private TaskPriority priority = TaskPriority.NORMAL;

	/**
	 * Interruption handler
	 */
	private volatile InterruptionHandler interruptionHandler = null;

	/**
	 * Optional; logPerformance does nothing while it is null.
	 */
	private volatile PerformanceLogger performanceLogger = null;

	/**
	 * Default constructor, which initializes all necessary lists.
	 */
	public Task() {
		this.resultItems = new ArrayList<>();
		this.errors = new ArrayList<>();
	}

	/**
	 * Constructor with the given service to be executed.
	 */
	public Task(String serviceName) {
		this();
		this.serviceName = serviceName;
	}

	/**
	 * Returns the service name which the parameters and results shall be forwarded
	 * to.
	 * 
	 * @return The service name.
	 */
	public String getServiceName() {
		return this.serviceName;
	}

	/**
	 * Sets the service name which the parameters and results shall be forwarded to.
	 * 
	 * @param serviceName Service to get called.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Returns the task's input parameters needed to call the module and task.
	 * 
	 * @return The task's or service's input parameters.
	 */
	public Properties getParameter() {
		// Created lazily so toString masks secret keys; a Properties set via setParameter is
		// printed unmasked.
		if (parameter != null)
			return parameter;
		// ExtendedProperties is needed to prevent logging out the password
		parameter = new ExtendedProperties();
		return parameter;
	}

	/**
	 * Sets the parameters needed to call the module and task.
	 * 
	 * @param parameter Defines the task's input values.
	 */
	public void setParameter(Properties parameter) {
		this.parameter = parameter;
	}

	/**
	 * Returns the results of a task.
	 * 
	 * @return The task's results.
	 */
	public List<ResultItem> getResultItems() {
		return this.resultItems;
	}

	/**
	 * Sets the results of a task.
	 * 
	 * @param resultItems Defines the task result.
	 */
	public void setResultItems(List<ResultItem> resultItems) {
		this.resultItems = resultItems;
	}

	/**
	 * Add one ResultItem to the result items.
	 * 
	 * @param resultItem
	 */
	public void addResultItem(ResultItem resultItem) {
		Objects.requireNonNull(resultItem);
		this.resultItems.add(resultItem);
	}

	/**
	 * Add multiple ResultItems to the result items.
	 * 
	 * @param resultItems
	 */
	public void addResultItems(List<ResultItem> resultItems) {
		Objects.requireNonNull(resultItems);
		this.resultItems.addAll(resultItems);
	}

	/**
	 * Returns the errors that were detected during task execution.
	 * 
	 * @return The task's parameter errors.
	 */
	public List<ParameterErrorDescriptor> getErrors() {
		return this.errors;
	}

	/**
	 * Sets the parameter errors that were detected during task execution.
	 * 
	 * @param errors Defines all invalid parameters.
	 */
	public void setErrors(List<ParameterErrorDescriptor> errors) {
		this.errors = errors;
	}

	/**
	 * Add a single error, if not already contained
	 * 
	 * @param p
	 */
	public void addParameterError(ParameterErrorDescriptor p) {
		// Duplicates are skipped using ParameterErrorDescriptor.equals; addParameterErrors does
		// not filter them.
		Objects.requireNonNull(p);
		if (errors.contains(p) == false) {
			this.errors.add(p);
		}
	}

	/**
	 * Add a list of error
	 * 
	 * @param errors
	 */
	public void addParameterErrors(List<ParameterErrorDescriptor> errors) {
		Objects.requireNonNull(errors);
		this.errors.addAll(errors);
	}

	/**
	 * Returns the status of this task during execution.
	 * 
	 * @return The task's execution status.
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * Sets the status of this task during execution.
	 * 
	 * @param status The task's execution status.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Clears all result items and errors of this task.
	 */
	public void clear() {
		if (this.resultItems != null)
			this.resultItems.clear();
		if (this.errors != null)
			this.errors.clear();
	}

	/**
	 * Returns true if the task was aborted
	 * 
	 * @return if the task was aborted
	 */
	public boolean isAborted() {
		return this.status == IDLOGIK.IDLOGIK_CALL_ABORTED;
	}

	public InterruptionHandler getInterruptionHandler() {
		return interruptionHandler;
	}

	public void setInterruptionHandler(InterruptionHandler interruptionHandler) {
		this.interruptionHandler = interruptionHandler;
	}

	public TaskPriority getPriority() {
		return priority;
	}

	public void setPriority(TaskPriority priority) {
		this.priority = priority;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressListener lisener) {
		this.progressListener = lisener;
	}

	public PerformanceLogger getPerformanceLogger() {
		return performanceLogger;
	}

	public void setPerformanceLogger(PerformanceLogger performanceLogger) {
		this.performanceLogger = performanceLogger;
	}

	public void logPerformance(String label, long duration) {
		// Read once into a local so a concurrent reset to null cannot cause a
		// NullPointerException.
		PerformanceLogger p = performanceLogger;
		if (p == null)
			return;
		p.logPerformance(label, duration);
	}

	@Override
	public String toString() {
		// Parameters print through their toString, which masks passwords only for
		// ExtendedProperties.
		return this.getServiceName() + "" + this.parameter;
	}

	public boolean hasErrors() {
		return !this.errors.isEmpty();
	}

	// ExtendedProperties is needed to prevent logging out the password
	private static class ExtendedProperties extends Properties {

		private static final long serialVersionUID = -1L;

		@Override
		public String toString() {
			Iterator<Map.Entry<Object, Object>> i = entrySet().iterator();
			if (!i.hasNext())
				return "{}";

			StringBuilder sb = new StringBuilder();
			sb.append('{');
			for (;;) {
				Map.Entry<?, ?> e = i.next();
				Object key = e.getKey();
				Object value = e.getValue();
				if ( KEY_PASSWORD.equals(key) || KEY_MLM_SRC.equals(key)) {
					value = "********";
				}
				sb.append(valueOfNotThis(key, String.valueOf(key))).append('=');
				sb.append(valueOfNotThis(value, value.toString().replace(",", "\\,")));
				if (!i.hasNext())
					return sb.append('}').toString();
				sb.append(',').append(' ');
			}
		}
		
		private String valueOfNotThis(Object o, String ret) {
			// Guards against recursion when the map contains itself.
			return o == this ? "(this Map)" : ret;
		}
	}
}
