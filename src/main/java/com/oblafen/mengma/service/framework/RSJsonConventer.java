/*
 * Converts Retrofit HTTP bodies to and from JSON with a Jackson ObjectMapper, and turns server
 * replies whose code is neither 0 nor 200 into an RSServiceException. fromBody reads the whole
 * body as text, using the charset from its MIME type or UTF-8 when none is given. It runs the
 * envelope check through checkGeneralResponse and onReceiveGeneralResponse, then maps the same
 * text to the requested type. toBody serializes an object to UTF-8 bytes and wraps them in
 * JsonTypedOutput with a matching content type.
 */
package com.oblafen.mengma.service.framework;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.oblafen.mengma.service.models.GeneralResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class RSJsonConventer implements Converter {

    private final JsonFactory mJf;
    private final ObjectMapper mMapper;
    private String charset;

    public RSJsonConventer() {
        this(new JsonFactory(), new ObjectMapper());
    }

    public RSJsonConventer(JsonFactory jf, ObjectMapper om) {
        mJf = jf;
        mMapper = om;
        charset = "UTF-8";
        // These settings change the mapper that was passed in, so any caller sharing it sees them
        // too; ignoring unknown fields is also what lets GeneralResponse be read out of any full
        // reply.
        mMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // A lone JSON value found where a list is expected is read as a one-element list.
        mMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String charset = this.charset;
        InputStreamReader isr = null;
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        try {
            isr = new InputStreamReader(body.in(), charset);
            String jsonStr = IOUtils.toString(body.in(), charset);
            // The shortcut matches only a quoted code with no spaces, such as "code":"200". A
            // reply like {"code":200} skips it, passes the envelope check and is then mapped.
            if (jsonStr.contains("\"code\":\"200\"") || jsonStr.contains("\"code\":\"0\"")) {
                return mMapper.readValue(jsonStr, mMapper.constructType(type));
            } else {
                // For {"code":500,"msg":"x"} this throws RSServiceException(500, "x", json). It is
                // not one of the caught types, so it leaves fromBody unchanged, and
                // RSRequestBase's retry policy finds it as the cause of a RetrofitError.
                checkGeneralResponse(jsonStr);
                return mMapper.readValue(jsonStr, mMapper.constructType(type));
            }
        } catch (JsonSyntaxException e) {
            throw new ConversionException(e);
        } catch (IOException e) {
            throw new ConversionException(e);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                }
            }
        }
    }

    void checkGeneralResponse(String json) throws RSServiceException {
        GeneralResponse response = null;
        try {
            // Parse failures here are only printed. response stays null, the check is skipped, and
            // the later readValue in fromBody reports the error instead.
            response = mMapper.readValue(json, GeneralResponse.class);
        } catch (JsonSyntaxException e) {

        } catch (com.fasterxml.jackson.core.JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) {
            onReceiveGeneralResponse(response, json);
        }
    }

    void onReceiveGeneralResponse(GeneralResponse response, String json) throws RSServiceException {
        // Only 0 and 200 count as success; the raw JSON travels with the exception for the caller
        // to inspect.
        if (response.code != 0 && response.code != 200) {
            throw new RSServiceException(response.code, response.msg, json);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        try {
            // Failures are rethrown as AssertionError because toBody declares no checked
            // exceptions.
            return new JsonTypedOutput(mMapper.writeValueAsString(object).getBytes(charset), charset);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            throw new AssertionError(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new AssertionError(e); // Impossible
        }
    }

    private static class JsonTypedOutput implements TypedOutput {
        private final byte[] jsonBytes;
        private final String mimeType;

        JsonTypedOutput(byte[] jsonBytes, String encode) {
            this.jsonBytes = jsonBytes;
            this.mimeType = "application/json; charset=" + encode;
        }

        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            // This is the byte count of the encoded text, which differs from its character count
            // for non-ASCII content.
            return jsonBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(jsonBytes);
        }
    }
}
