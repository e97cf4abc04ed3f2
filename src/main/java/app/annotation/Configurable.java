/*
 * Contract for components whose state is saved to, and restored from, a Properties object.
 */
package app.annotation;

import java.util.Properties;

public interface Configurable {
    Properties getState();

    void setState(Properties properties);
}
