import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test in a class loader of its own over the whole test class path, so that every test
 * starts as a phone starts a MIDlet, in a new VM: the statics of the game and of MicroEmulator
 * begin afresh. Only what a record store keeps in files outlives a test.
 */
public class FreshVm extends BlockJUnit4ClassRunner {

    public FreshVm(Class<?> type) throws InitializationError {
        super(type);
    }

    @Override
    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                run(getTestClass().getName(), method.getName(), false);
            }
        };
    }

    /**
     * Goes on in a new VM, as after the phone was switched off and on: runs the static method of
     * the class there.
     */
    static void restart(Class<?> type, String method) throws Throwable {
        run(type.getName(), method, true);
    }

    private static void run(String className, String method, boolean isStatic) throws Throwable {
        String path = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String[] entries = path.split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int i = 0; i < entries.length; i++) {
            urls[i] = new File(entries[i]).toURI().toURL();
        }
        ClassLoader vm = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(vm);
        try {
            Class<?> type = vm.loadClass(className);
            type.getMethod(method).invoke(isStatic ? null : type.getConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
