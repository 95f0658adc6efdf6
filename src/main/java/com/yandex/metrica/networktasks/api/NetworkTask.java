/*
 * Wraps an UnderlyingNetworkTask in a synchronized state machine that decides which of its
 * lifecycle callbacks run. Each public step (enqueue, prepare, startExecution, finishRequest,
 * markFailed, markShouldNotExecute, finish, markRemoved) first asks isTransitionAllowed whether
 * the current state may move to its target. A refused step returns false or does nothing, and it
 * fires no callback. Once the state is REMOVED, every later transition is refused. shouldRetry
 * combines the URL former's remaining hosts with the next-host conditions for the last response
 * code. The executor and the execution and backoff policies are only held and exposed for the code
 * that schedules the task.
 */
package com.yandex.metrica.networktasks.api;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLSocketFactory;

public class NetworkTask {
    /**
     * Starts EMPTY and is written only by changeState and finishRequest, both under this object's
     * lock.
     */
    private TaskState state = TaskState.EMPTY;
    private final Executor executor;
    private final IExecutionPolicy executionPolicy;
    private final ExponentialBackoffPolicy backoffPolicy;
    private final UnderlyingNetworkTask underlyingTask;
    /**
     * Each condition is asked about the last response code in shouldRetry; an empty list imposes
     * no restriction.
     */
    private final List shouldTryNextHostConditions;
    private final String taskTag;

    // Every requested state must be reachable from the current one; null means "not allowed".
    private boolean isTransitionAllowed(TaskState... taskStates) {
        // Callers already hold this lock, so the monitor is re-entered and the read of state stays
        // consistent with the caller's following write.
        synchronized (this) {
            TaskState current = this.state;
            int length = taskStates.length;
            int i = 0;
            while (i < length) {
                Boolean result;
                // The requested state's ordinal selects the current states it may follow. A
                // REMOVED current state yields false wherever it is checked, and unlisted current
                // states yield null, so both end the check with false.
                switch (taskStates[i].ordinal()) {
                    case 0:
                        // This ordinal is refused whatever the current state is.
                        result = null;
                        break;
                    case 1:
                        result = current == TaskState.EMPTY;
                        break;
                    case 2:
                    case 6:
                        if (current == TaskState.PENDING) {
                            result = Boolean.TRUE;
                        } else if (current == TaskState.REMOVED) {
                            result = Boolean.FALSE;
                        } else {
                            result = null;
                        }
                        break;
                    case 3:
                        if (current == TaskState.PREPARING || current == TaskState.SUCCESS || current == TaskState.FAILED) {
                            result = Boolean.TRUE;
                        } else if (current == TaskState.REMOVED) {
                            result = Boolean.FALSE;
                        } else {
                            result = null;
                        }
                        break;
                    case 4:
                    case 5:
                        if (current == TaskState.EXECUTING) {
                            result = Boolean.TRUE;
                        } else if (current == TaskState.REMOVED) {
                            result = Boolean.FALSE;
                        } else {
                            result = null;
                        }
                        break;
                    case 7:
                        if (current == TaskState.SUCCESS || current == TaskState.FAILED || current == TaskState.SHOULD_NOT_EXECUTE || current == TaskState.PENDING || current == TaskState.PREPARING || current == TaskState.EXECUTING) {
                            result = Boolean.TRUE;
                        } else if (current == TaskState.REMOVED) {
                            result = Boolean.FALSE;
                        } else {
                            result = null;
                        }
                        break;
                    case 8:
                        // An EMPTY task cannot make this move; any state other than REMOVED can.
                        if (current == TaskState.EMPTY) {
                            result = null;
                        } else if (current != TaskState.REMOVED) {
                            result = true;
                        } else {
                            result = false;
                        }
                        break;
                    // Ordinals not listed above are always refused.
                    default:
                        result = Boolean.FALSE;
                        break;
                }
                // Only an explicit TRUE lets the loop go on, so when several states are passed,
                // every one must be reachable.
                if (Boolean.TRUE.equals(result)) {
                    i++;
                } else {
                    return false;
                }
            }
            // Reached when every requested state passed; a call with no arguments also returns
            // true.
            return true;
        }
    }

    public synchronized boolean shouldRetry() {
        boolean hasMoreHosts = this.underlyingTask.getFullUrlFormer().hasMoreHosts();
        int responseCode = this.underlyingTask.getResponseDataHolder().getResponseCode();
        boolean allConditionsMet = true;
        // Stops at the first condition that rejects the response code; with no conditions, a retry
        // depends only on remaining hosts and state.
        Iterator iterator = this.shouldTryNextHostConditions.iterator();
        while (iterator.hasNext()) {
            if (!((NetworkTask$ShouldTryNextHostCondition) iterator.next()).shouldTryNextHost(responseCode)) {
                allConditionsMet = false;
                break;
            }
        }
        // A REMOVED or FINISHED task never retries, even when hosts remain.
        return this.state != TaskState.REMOVED && this.state != TaskState.FINISHED && hasMoreHosts && allConditionsMet;
    }

    public NetworkTask(Executor executor, IExecutionPolicy iExecutionPolicy, ExponentialBackoffPolicy exponentialBackoffPolicy, UnderlyingNetworkTask underlyingNetworkTask, List shouldTryNextHostConditions, String taskTag) {
        this.executor = executor;
        this.executionPolicy = iExecutionPolicy;
        this.backoffPolicy = exponentialBackoffPolicy;
        this.underlyingTask = underlyingNetworkTask;
        this.shouldTryNextHostConditions = shouldTryNextHostConditions;
        this.taskTag = taskTag;
    }

    private synchronized boolean changeState(TaskState taskState) {
        if (isTransitionAllowed(taskState)) {
            this.state = taskState;
            return true;
        }
        return false;
    }

    public boolean finishRequest() {
        boolean success;
        boolean transitioned;
        synchronized (this) {
            transitioned = false;
            // Both outcomes must be reachable before onRequestComplete is asked, so whichever
            // result it gives can be stored.
            if (isTransitionAllowed(TaskState.SUCCESS, TaskState.FAILED)) {
                // Runs under the lock; its boolean chooses between SUCCESS and FAILED and is also
                // the return value.
                success = this.underlyingTask.onRequestComplete();
                if (success) {
                    this.state = TaskState.SUCCESS;
                } else {
                    this.state = TaskState.FAILED;
                }
                transitioned = true;
            } else {
                success = false;
            }
        }
        // The post-complete callback runs outside the lock, and only when the state actually
        // changed; a refused call returns false with no callback.
        if (transitioned) {
            this.underlyingTask.onPostRequestComplete(success);
        }
        return success;
    }

    public boolean enqueue() {
        // onTaskAdded fires only when the move to PENDING happened, so a repeated or out-of-order
        // enqueue returns false and does nothing.
        boolean changeState = changeState(TaskState.PENDING);
        if (changeState) {
            this.underlyingTask.onTaskAdded();
        }
        return changeState;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return this.underlyingTask.getSslSocketFactory();
    }

    public RetryPolicyConfig getRetryPolicyConfig() {
        return this.underlyingTask.getRetryPolicyConfig();
    }

    public IExecutionPolicy getExecutionPolicy() {
        return this.executionPolicy;
    }

    public boolean startExecution() {
        boolean changeState = changeState(TaskState.EXECUTING);
        if (changeState) {
            // The attempt counter advances before the full host URL is built, and both happen
            // before onPerformRequest, so the request sees this attempt's URL.
            this.underlyingTask.getFullUrlFormer().incrementAttemptNumber();
            this.underlyingTask.getFullUrlFormer().buildAndSetFullHostUrl();
            this.underlyingTask.onPerformRequest();
        }
        return changeState;
    }

    public String getTag() {
        return this.taskTag;
    }

    public String getDescription() {
        return this.underlyingTask.description();
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public String getFullUrl() {
        return this.underlyingTask.getFullUrlFormer().getUrl();
    }

    public RequestDataHolder getRequestDataHolder() {
        return this.underlyingTask.getRequestDataHolder();
    }

    public void markShouldNotExecute() {
        if (changeState(TaskState.SHOULD_NOT_EXECUTE)) {
            this.underlyingTask.onShouldNotExecute();
        }
    }

    public void markFailed(Throwable th) {
        if (changeState(TaskState.FAILED)) {
            this.underlyingTask.onRequestError(th);
        }
    }

    public void finish() {
        TaskState taskState;
        boolean changeState;
        synchronized (this) {
            // The previous state is captured under the same lock as the transition, because
            // afterwards the state is FINISHED and no longer tells which completion callback
            // applies.
            taskState = this.state;
            changeState = changeState(TaskState.FINISHED);
        }
        if (changeState) {
            this.underlyingTask.onTaskFinished();
            // For example, finishing from SUCCESS calls onTaskFinished, then
            // onSuccessfulTaskFinished. From FAILED or SHOULD_NOT_EXECUTE it calls
            // onUnsuccessfulTaskFinished instead. From any other state only onTaskFinished runs.
            if (taskState == TaskState.SUCCESS) {
                this.underlyingTask.onSuccessfulTaskFinished();
            } else if (taskState == TaskState.FAILED || taskState == TaskState.SHOULD_NOT_EXECUTE) {
                this.underlyingTask.onUnsuccessfulTaskFinished();
            }
        }
    }

    public ResponseDataHolder getResponseDataHolder() {
        return this.underlyingTask.getResponseDataHolder();
    }

    public UnderlyingNetworkTask getUnderlyingTask() {
        return this.underlyingTask;
    }

    public ExponentialBackoffPolicy getBackoffPolicy() {
        return this.backoffPolicy;
    }

    public void markRemoved() {
        // After this move every transition check fails, so no later lifecycle callback fires for
        // this task.
        if (changeState(TaskState.REMOVED)) {
            this.underlyingTask.onTaskRemoved();
        }
    }

    public boolean prepare() {
        // A refused transition and a failed onCreateTask both give false.
        if (changeState(TaskState.PREPARING)) {
            return this.underlyingTask.onCreateTask();
        }
        return false;
    }
}
