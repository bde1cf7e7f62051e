<?xml version="1.0" encoding="UTF-8"?>
<!-- Executable recipe to its element-only form (every attribute becomes a child element), the form whose
     element names are the editor's component ids. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/executable_recipe">
    <executable_recipe>
      <sphere><pipeline><xsl:value-of select="sphere/pipeline"/></pipeline></sphere>
      <recipe>
        <name><xsl:value-of select="recipe/@name"/></name>
        <synopsis><xsl:value-of select="recipe/synopsis"/></synopsis>
        <description><xsl:value-of select="recipe/description"/></description>
        <author><xsl:value-of select="recipe/author"/></author>
        <license><xsl:value-of select="recipe/license"/></license>
      </recipe>
      <executable>
        <binary><xsl:value-of select="executable/binary"/></binary>
        <script><xsl:value-of select="executable/script"/></script>
        <includes>
          <xsl:for-each select="executable/includes/include">
            <include><value><xsl:value-of select="."/></value><regex><xsl:value-of select="@regex"/></regex></include>
          </xsl:for-each>
        </includes>
      </executable>
      <frame_types>
        <xsl:for-each select="frame_types/frame_type">
          <frame_type><name><xsl:value-of select="@name"/></name><description><xsl:value-of select="@description"/></description></frame_type>
        </xsl:for-each>
      </frame_types>
      <inputs>
        <xsl:for-each select="inputs/input_frame">
          <input_frame>
            <frame_type><xsl:value-of select="frame_type"/></frame_type>
            <filename_parameter><xsl:value-of select="filename_parameter"/></filename_parameter>
            <description><xsl:value-of select="description"/></description>
            <min><xsl:value-of select="@min"/></min>
            <max><xsl:value-of select="@max"/></max>
          </input_frame>
        </xsl:for-each>
      </inputs>
      <outputs>
        <xsl:for-each select="outputs/output_frame">
          <output_frame>
            <frame_type><xsl:value-of select="frame_type"/></frame_type>
            <default_name><xsl:value-of select="default_name"/></default_name>
            <filename_parameter><xsl:value-of select="filename_parameter"/></filename_parameter>
            <description><xsl:value-of select="description"/></description>
            <format><xsl:value-of select="@format"/></format>
          </output_frame>
        </xsl:for-each>
        <xsl:for-each select="outputs/extra_output_frame">
          <extra_output_frame>
            <frame_type><xsl:value-of select="frame_type"/></frame_type>
            <description><xsl:value-of select="description"/></description>
            <format><xsl:value-of select="@format"/></format>
          </extra_output_frame>
        </xsl:for-each>
      </outputs>
      <parameters>
        <xsl:for-each select="parameters/parameter">
          <parameter>
            <name><xsl:value-of select="@name"/></name>
            <optional><xsl:value-of select="@optional"/></optional>
            <default_value><xsl:value-of select="default_value"/></default_value>
            <type><xsl:value-of select="type"/></type>
            <description><xsl:value-of select="description"/></description>
          </parameter>
        </xsl:for-each>
      </parameters>
    </executable_recipe>
  </xsl:template>
</xsl:stylesheet>
