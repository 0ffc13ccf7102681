package com.id.idlogik.app;

import java.util.Objects;

/**
 * Describes one parameter that a service did not accept: its name, the value given, a description
 * and a type. Two descriptors with the same four values are equal.
 */
public class ParameterErrorDescriptor {

	private String parameterName;
	private String parameterValue;
	private String description;
	private int type;

	/**
	 * Leaves the three texts null and type 0; all descriptors made this way are equal to each
	 * other.
	 */
	public ParameterErrorDescriptor() {
	}

	public ParameterErrorDescriptor(String parameterName, String parameterValue, String description, int type) {
		this.parameterName = parameterName;
		this.parameterValue = parameterValue;
		this.description = description;
		this.type = type;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		// Also false for null. A subclass instance with the same four values counts as equal.
		if (!(obj instanceof ParameterErrorDescriptor)) {
			return false;
		}
		ParameterErrorDescriptor other = (ParameterErrorDescriptor) obj;
		return type == other.type && Objects.equals(parameterName, other.parameterName)
				&& Objects.equals(parameterValue, other.parameterValue) && Objects.equals(description, other.description);
	}

	@Override
	public int hashCode() {
		// Built from the same four fields as equals, so equal descriptors give equal hashes.
		return Objects.hash(parameterName, parameterValue, description, type);
	}
}
