/*
 * Progress report that carries the rounded percent and the stream it came from, handed to a task
 * through the reporter; getPercent returns the percent boxed.
 */
package com.parse;

final class ProgressResult extends ProgressReporter {
    final int percent;
    final ProgressOutputStream stream;

    ProgressResult(ProgressOutputStream progressOutputStream, ParseTask parseTask, int percent) {
        super(parseTask);
        this.stream = progressOutputStream;
        this.percent = percent;
    }

    @Override
    public final Object getPercent() {
        return Integer.valueOf(this.percent);
    }
}
