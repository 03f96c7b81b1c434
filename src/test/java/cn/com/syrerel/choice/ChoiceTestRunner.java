package cn.com.syrerel.choice;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that keeps org.apache.http out of the sandbox, so the app uses httpclient
 * 4.5 rather than the old copies inside android-all, and the replacement server out of it, so it
 * runs as plain Java beside the app. Every test class runs with it.
 */
public class ChoiceTestRunner extends RobolectricTestRunner {

    public ChoiceTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("cn.com.syrerel.choice.server.")
                .build();
    }
}
