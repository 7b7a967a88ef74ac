package com.intellij.xdebugger.impl.parallelStacks

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.frame.XDebugView
import com.intellij.xdebugger.impl.frame.XDebugViewSessionListener
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.all
import org.jetbrains.concurrency.resolvedPromise
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent

/**
 * Shows the stacks of all threads merged into one tree. It listens to its session and is disposed
 * together with the given parent.
 */
abstract class ParallelStacksDebugView(session: XDebugSession, disposable: Disposable) : XDebugView() {

    private val view = ParallelStacksView(session) { refreshFrame(it) }
    /**
     * True once the view shows the current suspend context, so repeated requests skip reloading.
     * Pause and settings changes reset it, and a canceled load never sets it.
     */
    internal val valid = AtomicBoolean()

    init {
        XDebugViewSessionListener.attach(this, session)
        Disposer.register(disposable, this)
    }

    override fun getMainComponent(): JComponent = view.mainComponent

    override fun processSessionEvent(event: SessionEvent, session: XDebugSession) {
        when (event) {
            SessionEvent.BEFORE_RESUME -> return
            SessionEvent.RESUMED -> onResumed()
            SessionEvent.STOPPED -> onStopped()
            SessionEvent.PAUSED -> onPaused(session)
            SessionEvent.FRAME_CHANGED -> return
            SessionEvent.SETTINGS_CHANGED -> onSettingsChanged(session)
        }
    }

    override fun clear() {
        pauseActiveView()
    }

    override fun dispose() {}

    private fun invalidate() {
        valid.set(false)
    }

    private fun onResumed() {
        requestClear()
    }

    private fun onStopped() {
        stopActiveView()
    }

    /**
     * Invalidation must come before the reload is queued, or resumeParallelStacks would return the
     * stale result without loading.
     */
    private fun onPaused(session: XDebugSession) {
        cancelClear()
        clear()
        invalidate()
        UIUtil.invokeLaterIfNeeded {
            val suspendContext = session.suspendContext
            // A hidden view is not loaded. Because valid stays false, a later updateView performs
            // the load.
            if (view.mainComponent.isShowing && suspendContext != null) {
                resumeParallelStacks(session, suspendContext, shouldKeepPosition(suspendContext))
            }
        }
    }

    private fun onSettingsChanged(session: XDebugSession) {
        invalidate()
        UIUtil.invokeLaterIfNeeded {
            val suspendContext = session.suspendContext
            if (view.mainComponent.isShowing && suspendContext != null) {
                // A settings change redraws the same stop, so the current position is kept.
                resumeParallelStacks(session, suspendContext, true)
            }
        }
    }

    private fun pauseActiveView() {
        UIUtil.invokeLaterIfNeeded {
            view.pause()
        }
    }

    private fun stopActiveView() {
        UIUtil.invokeLaterIfNeeded {
            view.stop()
        }
    }

    /**
     * Resolves false when the view is hidden or the session is not suspended. Otherwise it
     * resolves with the load result, which is true when the view is already valid.
     */
    fun updateView(session: XDebugSession, keepPosition: Boolean): Promise<Boolean> {
        val result = AsyncPromise<Boolean>()
        UIUtil.invokeLaterIfNeeded {
            val suspendContext = session.suspendContext
            if (view.mainComponent.isShowing && suspendContext != null) {
                resumeParallelStacks(session, suspendContext, keepPosition).then { result.setResult(it) }
                    .onError { result.setError(it) }
            }
            else {
                result.setResult(false)
            }
        }
        return result
    }

    fun showActiveThread(session: XDebugSession) {
        // This runs after the update even when it resolved false.
        updateView(session, false).then { view.showActiveThread() }
    }

    private fun resumeParallelStacks(session: XDebugSession,
                                     suspendContext: XSuspendContext,
                                     keepPosition: Boolean): Promise<Boolean> {
        // Already showing this context, so no reload is done.
        if (valid.get()) return resolvedPromise(true)

        val indicator: ProgressIndicator = EmptyProgressIndicator()
        // Cancels the pending loading once the session resumes; a canceled load may never
        // complete, so the listener removes itself.
        val listener = object : XDebugSessionListener {
            override fun sessionResumed() {
                indicator.cancel()
                session.removeSessionListener(this)
            }
        }
        // The listener is registered before loading starts, so a resume during any stage of the
        // load cancels it.
        session.addSessionListener(listener)

        return resumeParallelStacksImpl(suspendContext, keepPosition, indicator)
            .then {
                session.removeSessionListener(listener)
                // A canceled load may have been overtaken by a newer suspend, so it must not mark
                // the view valid.
                if (!indicator.isCanceled) {
                    valid.set(it)
                }
                return@then it
            }
            .onError { session.removeSessionListener(listener) }
    }

    private fun resumeParallelStacksImpl(suspendContext: XSuspendContext,
                                         keepPosition: Boolean,
                                         indicator: ProgressIndicator): Promise<Boolean> {
        view.showLoadingScreen()

        val activeExecutionStack = suspendContext.activeExecutionStack
        // Uses 0 when there is no active stack.
        val activeExecutionStackId = activeExecutionStack?.let { getThreadId(it) } ?: 0L
        return getStackFramesSnapshotAsync(suspendContext, indicator)
            .thenAsync { stacks ->
                val framesTree = mergeStackFrames(stacks)
                // Keeps snapshot order, matching the threads that were merged into framesTree.
                val stacksList = stacks.map { it.first }.toList()

                val result = AsyncPromise<Boolean>()
                UIUtil.invokeLaterIfNeeded {
                    // Checked again on the UI thread, because the session may resume between
                    // loading the frames and this callback.
                    if (indicator.isCanceled) {
                        result.setResult(false)
                    }
                    else {
                        view.resume(stacksList, activeExecutionStackId, framesTree, keepPosition)
                        result.setResult(true)
                    }
                }
                return@thenAsync result
            }
    }

    private fun getStackFramesSnapshotAsync(suspendContext: XSuspendContext,
                                            indicator: ProgressIndicator): Promise<List<Pair<XExecutionStack, List<XStackFrame>>>> {
        return getThreadsAsync(suspendContext, indicator)
            .thenAsync { stacks ->
                val stackFramesPromises = stacks.map { getStackFramesAsync(it, indicator) }

                return@thenAsync all(stackFramesPromises).then { _ ->
                    // All promises are done here, so the frames can be read without waiting.
                    return@then stacks.zip(stackFramesPromises.map { it.blockingGet(0)!! })
                }
            }
    }

    private fun mergeStackFrames(stacks: Iterable<Pair<XExecutionStack, List<XStackFrame>>>): StackTreeNode {
        val threadStackTraceList = stacks.map { (stack, stackFrames) ->
            val stackFramesInfo = stackFrames.asSequence()
                .mapIndexed { index, xStackFrame -> getFrameInfo(xStackFrame, stack, index == 0) }
                .asIterable()
            ThreadStackTrace(StackWithId(stack, getThreadId(stack)), stackFramesInfo)
        }
        return threadStackTraceList.toStackTreeNode()
    }

    /**
     * By default a pause resets the view position. Overrides decide per suspend context.
     */
    protected open fun shouldKeepPosition(suspendContext: XSuspendContext): Boolean {
        return false
    }

    protected open fun getThreadsAsync(suspendContext: XSuspendContext,
                                       indicator: ProgressIndicator): Promise<List<XExecutionStack>> {
        val result = AsyncPromise<List<XExecutionStack>>()
        val container = object : XSuspendContext.XExecutionStackContainer {
            private val stacks = mutableListOf<XExecutionStack>()

            // Batches accumulate, and the promise resolves only on the batch marked last. If no
            // last batch arrives, it stays pending.
            override fun addExecutionStack(executionStacks: List<XExecutionStack>, last: Boolean) {
                stacks.addAll(executionStacks)
                if (last) {
                    result.setResult(stacks)
                }
            }

            override fun errorOccurred(errorMessage: String) {
                result.setError(errorMessage)
            }

            // Lets the debugger stop computing once the session resumes.
            override fun isObsolete(): Boolean = indicator.isCanceled
        }
        suspendContext.computeExecutionStacks(container)
        return result
    }

    protected abstract fun getThreadId(stack: XExecutionStack): Long

    // Non-blocking.
    protected open fun getStackFramesAsync(stack: XExecutionStack,
                                           indicator: ProgressIndicator): Promise<List<XStackFrame>> {
        val result = AsyncPromise<List<XStackFrame>>()
        val container = object : XExecutionStack.XStackFrameContainer {
            private val frames = mutableListOf<XStackFrame>()

            override fun addStackFrames(stackFrames: List<XStackFrame>, last: Boolean) {
                frames.addAll(stackFrames)
                if (last) {
                    result.setResult(frames)
                }
            }

            override fun errorOccurred(errorMessage: String) {
                result.setError(errorMessage)
            }

            override fun isObsolete(): Boolean = indicator.isCanceled
        }
        // Requests the whole stack starting from the top frame.
        stack.computeStackFrames(0, container)
        return result
    }

    protected open fun getFrameInfo(frame: XStackFrame, stack: XExecutionStack, isTopFrame: Boolean): FrameInfo {
        return FrameInfo(frame, stack, isTopFrame)
    }

    /**
     * Called by the view with a frame. The default does nothing.
     */
    open fun refreshFrame(frame: XStackFrame) {}
}
