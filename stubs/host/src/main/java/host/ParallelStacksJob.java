package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.intellij.xdebugger.impl.parallelStacks.FrameInfo;
import com.intellij.xdebugger.impl.parallelStacks.ParallelStacksDebugView;
import com.intellij.xdebugger.impl.parallelStacks.StackTreeNode;
import com.intellij.xdebugger.impl.parallelStacks.StackTreeUtilsKt;
import com.intellij.xdebugger.impl.parallelStacks.StackWithId;
import com.intellij.xdebugger.impl.parallelStacks.ThreadStackTrace;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The debugger's part for the parallel stacks view, played over this JVM's own live threads: a few workers stop in
 * distinct calls under common frames, the session pauses at a snapshot of all threads (the last worker active), the
 * merged tree is printed and the view is shown in a window until it is closed.
 */
final class ParallelStacksJob {
  private static final String[] WORKERS = {"parser", "reader", "writer-1", "writer-2"};
  private static final CountDownLatch STARTED = new CountDownLatch(WORKERS.length);
  private static final CountDownLatch RELEASE = new CountDownLatch(1);

  static void run(String[] args) throws Exception {
    List<Thread> workers = new ArrayList<>();
    for (int i = 0; i < WORKERS.length; i++) {
      int kind = Math.min(i, 2);
      Thread worker = new Thread(() -> serve(kind), WORKERS[i]);
      worker.setDaemon(true);
      worker.start();
      workers.add(worker);
    }
    STARTED.await();
    Thread.sleep(100); // the workers reach their wait

    List<XExecutionStack> stacks = new ArrayList<>();
    Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
    traces.keySet().stream().sorted(Comparator.comparingLong(Thread::getId))
      .forEach(thread -> stacks.add(new ThreadStack(thread, traces.get(thread))));
    XExecutionStack active = stacks.stream().filter(s -> ((ThreadStack)s).thread == workers.get(workers.size() - 1))
      .findFirst().orElse(null);
    Context context = new Context(stacks, active);

    printTree(stacks);

    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("(no display: the window is not shown; set DISPLAY to see the view)");
      return;
    }
    // XDebugSession in the IntelliJ Platform is an interface that a debug process starts through
    // the debugger manager, so it cannot be created with new as this stub's class is here.
    XDebugSession session = new XDebugSession();
    Disposable root = () -> { };
    CountDownLatch closed = new CountDownLatch(1);
    SwingUtilities.invokeAndWait(() -> {
      View view = new View(session, root);
      JFrame frame = new JFrame("Parallel stacks");
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.add(view.getMainComponent());
      frame.setSize(1200, 800);
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          closed.countDown();
        }
      });
      frame.setVisible(true);
      session.positionReached(context);
      view.updateView(session, false).then(loaded -> {
        System.out.println("view loaded: " + loaded + " (drag to pan, wheel to zoom, right click for the zoom actions," +
                           " click a frame to pick it)");
        return null;
      });
    });
    closed.await();
    session.stop();
    Disposer.dispose(root);
    RELEASE.countDown();
    System.exit(0);
  }

  /** Prints the tree that the view merges, callers first, each node with the threads through it. */
  private static void printTree(List<XExecutionStack> stacks) {
    List<ThreadStackTrace> traces = new ArrayList<>();
    for (XExecutionStack stack : stacks) {
      List<FrameInfo> frames = new ArrayList<>();
      for (XStackFrame frame : ((ThreadStack)stack).frames) {
        frames.add(new FrameInfo(frame, stack, frames.isEmpty()));
      }
      traces.add(new ThreadStackTrace(new StackWithId(stack, ((ThreadStack)stack).thread.getId()), frames));
    }
    StackTreeNode tree = StackTreeUtilsKt.toStackTreeNode(traces);
    System.out.println("merged stacks of " + stacks.size() + " threads:");
    print(tree, 0);
  }

  private static void print(StackTreeNode node, int depth) {
    for (StackTreeNode child : node.getNext().values()) {
      StringBuilder line = new StringBuilder("  ".repeat(depth)).append(child.getFrame());
      line.append("  [").append(child.getStacks().size()).append(child.getStacks().size() == 1 ? " thread" : " threads");
      if (child.getFrame().isTopFrame()) {
        line.append(", top of:");
        for (StackWithId stack : child.getStacks()) {
          if (!child.getNext().values().stream().anyMatch(n -> n.getStacks().contains(stack))) {
            line.append(' ').append(stack.getStack().getDisplayName());
          }
        }
      }
      System.out.println(line.append(']'));
      print(child, depth + 1);
    }
  }

  // The workers' calls: all pass serve and handle, then part into parse, read and write.
  private static void serve(int kind) {
    handle(kind);
  }

  private static void handle(int kind) {
    if (kind == 0) {
      parse();
    }
    else {
      execute(kind);
    }
  }

  private static void parse() {
    await();
  }

  private static void execute(int kind) {
    if (kind == 1) {
      read();
    }
    else {
      write();
    }
  }

  private static void read() {
    await();
  }

  private static void write() {
    await();
  }

  private static void await() {
    STARTED.countDown();
    try {
      RELEASE.await(1, TimeUnit.HOURS);
    }
    catch (InterruptedException ignored) {
    }
  }

  private static final class Context extends XSuspendContext {
    private final List<XExecutionStack> stacks;
    private final XExecutionStack active;

    Context(List<XExecutionStack> stacks, XExecutionStack active) {
      this.stacks = stacks;
      this.active = active;
    }

    @Override
    public XExecutionStack getActiveExecutionStack() {
      return active;
    }

    @Override
    public void computeExecutionStacks(XExecutionStackContainer container) {
      container.addExecutionStack(stacks, true);
    }
  }

  private static final class ThreadStack extends XExecutionStack {
    final Thread thread;
    final List<XStackFrame> frames = new ArrayList<>();

    ThreadStack(Thread thread, StackTraceElement[] trace) {
      super(thread.getName());
      this.thread = thread;
      for (StackTraceElement element : trace) {
        frames.add(new Frame(element));
      }
    }

    @Override
    public void computeStackFrames(int firstFrameIndex, XStackFrameContainer container) {
      container.addStackFrames(frames.subList(Math.min(firstFrameIndex, frames.size()), frames.size()), true);
    }
  }

  private static final class Frame extends XStackFrame {
    private final StackTraceElement element;

    Frame(StackTraceElement element) {
      this.element = element;
    }

    @Override
    public Object getEqualityObject() {
      return element;
    }

    @Override
    public String toString() {
      String className = element.getClassName();
      return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName() +
             (element.getLineNumber() >= 0 ? ":" + element.getLineNumber() : "");
    }
  }

  private static final class View extends ParallelStacksDebugView {
    View(XDebugSession session, Disposable parent) {
      super(session, parent);
    }

    @Override
    protected long getThreadId(XExecutionStack stack) {
      return ((ThreadStack)stack).thread.getId();
    }

    @Override
    public void refreshFrame(XStackFrame frame) {
      System.out.println("frame picked: " + frame);
    }
  }
}
