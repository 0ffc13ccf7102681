/*
 * Wraps an IDLOGIK and, after each call, logs the service name, the elapsed milliseconds and a
 * text dump of the task. The dump shows the request (service name and parameters) and/or the
 * response tree, controlled by two flags.
 */
package com.id.idlogik.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugLogIDLOGIKDecorator extends AbstractIDLOGIKDecorator {

    private static final Logger LOGGER = LoggerFactory.getLogger(DebugLogIDLOGIKDecorator.class);

    /**
     * Both parts are dumped by default. Subclasses can clear either flag to shorten the log.
     */
    protected boolean withRequest=true;
    protected boolean withResponse=true;

    public DebugLogIDLOGIKDecorator(IDLOGIK idlogik) {
        super(idlogik);
    }

    @Override
    public int call(final Task task) {
        long start = System.currentTimeMillis();
        try {
            return super.call(task);
        }
        finally {
            // Runs in finally, so timing and dump are logged even when the wrapped call throws.
            // The response part then shows whatever result items the task holds at that point.
            long duration = System.currentTimeMillis() - start;
            LOGGER.info(String.format("IDLOGIK: Service %s - Time %d ms",task.getServiceName(),duration));
            LOGGER.info("\n"+getTaskAsString(task,withRequest,withResponse));
        }
    }

    protected String getTaskAsString(Task task, boolean withRequest, boolean withResponse) {

        StringBuilder b = new StringBuilder();

        // With both flags false the dump is an empty string, leaving only a newline in the second
        // log line.
        if (withRequest) {
            appendRequest(b,task);
        }

        if (withResponse) {
            appendResponse(b,task);
        }

        return b.toString();

    }

    protected void appendResponse(StringBuilder b, Task task) {
        b.append("Response: ");
        b.append('\n');
        for (ResultItem item: task.getResultItems()) {
            appendResponse(b,item,"");
        }
    }

    protected void appendResponse(StringBuilder b, ResultItem item, String indentation) {

        b.append(indentation);
        b.append("Name: ");
        b.append(item.getName());
        b.append('\n');

        b.append(indentation);
        b.append("Value: ");
        b.append(item.getValue());
        b.append('\n');

        b.append(indentation);
        b.append("Attributes: ");
        b.append(item.getAttributes());
        b.append('\n');


        // Recurses into sub-elements, adding two spaces of indentation per level, so a
        // grandchild's lines start with four spaces.
        for (ResultItem child: item.getSubElements()) {
            appendResponse(b, child, indentation+"  ");
        }
    }

    protected void appendRequest(StringBuilder b, Task task) {
        b.append("ServiceName: ");
        b.append(task.getServiceName());
        b.append('\n');

        b.append("Parameters: ");
        b.append(task.getParameter().toString());
        b.append('\n');

    }

}
