/*
 * Abstract task type that progress streams take as the target of their percent reports.
 */
package com.parse;

public abstract class ProgressCallback extends ParseTask {
}
