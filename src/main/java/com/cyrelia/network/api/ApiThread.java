/*
 * Empty abstract Thread subclass that adds no members to Thread.
 */
package com.cyrelia.network.api;

public abstract class ApiThread extends Thread {
}
