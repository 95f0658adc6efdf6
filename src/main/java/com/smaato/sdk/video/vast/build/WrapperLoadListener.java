/*
 * Bridges a wrapper VAST load task to a consumer: success hands the task's ParseResult straight
 * through, while failure logs the wrapper's tag URI and error, then delivers an error ParseResult
 * built by WrapperLoaderErrorMapper.
 */
package com.smaato.sdk.video.vast.build;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.video.fi.NonNullConsumer;
import com.smaato.sdk.video.vast.model.Wrapper;
import com.smaato.sdk.video.vast.parser.ParseResult;

final class WrapperLoadListener implements Task.Listener {
    final WrapperLoader loader;
    final NonNullConsumer consumer;
    final Wrapper wrapper;
    final Logger logger;

    WrapperLoadListener(WrapperLoader loader, NonNullConsumer consumer, Wrapper wrapper, Logger logger) {
        this.loader = loader;
        this.consumer = consumer;
        this.wrapper = wrapper;
        this.logger = logger;
    }

    @Override
    public final void onFailure(@NonNull Task task, @NonNull Object o) {
        // The failure payload is assumed to be a NetworkClient.Error; any other type makes this
        // cast throw ClassCastException.
        final NetworkClient.Error error = (NetworkClient.Error) o;
        final String message = String.format("Failed to load Vast url: %s due to error: %s", wrapper.vastAdTagUri, error);
        logger.error(LogDomain.VAST, message);
        // The consumer receives a result on failure as well as success, here tagged "Wrapper" with
        // the mapped error.
        consumer.accept(ParseResult.error("Wrapper", WrapperLoaderErrorMapper.map(error, message)));
    }

    @Override
    public final void onSuccess(@NonNull Task task, @NonNull Object o) {
        // Forwarded unchanged and without logging.
        final ParseResult result = (ParseResult) o;
        consumer.accept(result);
    }
}
