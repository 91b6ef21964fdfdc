package com.lanranex.module.paymentpos.internal.flow;

import com.lanranex.module.paymentpos.internal.builder.EmvConfigLoader;
import com.lanranex.module.paymentpos.internal.builder.FilePager;
import com.lanranex.module.paymentpos.internal.builder.IdleScreen;
import com.lanranex.module.paymentpos.internal.config.DeviceChangeConfig;

import java.util.HashMap;

import kotlinx.datetime.LocalDateTime;

public final class SessionConnection extends DeviceChangeConfig {
   private LocalDateTime timestamp;
   private EmvConfigLoader tcpSettings;
   private IdleScreen serialSettings;
   private FilePager protocolSettings;

   /**
    * Only forwards the parameters so the device policy is resolved. The timestamp and the three
    * settings objects stay null until their setters run.
    */
   public SessionConnection(HashMap<String, String> parameters) {
      super(parameters);
   }

   public final LocalDateTime getTimestamp() {
      return this.timestamp;
   }

   /**
    * Setters store the given reference as is, with no copy and no null check. The same applies to
    * all four fields.
    */
   public final void setTimestamp(LocalDateTime value) {
      this.timestamp = value;
   }

   public final EmvConfigLoader getTcpSettings() {
      return this.tcpSettings;
   }

   public final void setTcpSettings(EmvConfigLoader value) {
      this.tcpSettings = value;
   }

   public final IdleScreen getSerialSettings() {
      return this.serialSettings;
   }

   public final void setSerialSettings(IdleScreen value) {
      this.serialSettings = value;
   }

   public final FilePager getProtocolSettings() {
      return this.protocolSettings;
   }

   public final void setProtocolSettings(FilePager value) {
      this.protocolSettings = value;
   }
}
